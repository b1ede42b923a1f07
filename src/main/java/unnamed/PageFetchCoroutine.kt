/*
 * Runs one of three suspend bodies chosen by kind, and invoke always builds a fresh instance
 * through create before starting it with Unit. Kind 0 never suspends and reports whether its
 * captured number is positive. Both other kinds fetch a stream in a background withContext call
 * and parse it, closing it afterwards. label serves two purposes: in kind 0 it carries the number,
 * and in the other kinds it tracks the resume step.
 */
package unnamed

import java.io.Closeable
import java.io.InputStream

/**
 * Suspend lambda with three variants selected by [kind]:
 * 0 checks whether the captured number is positive,
 * 1 downloads and parses the student schedule page,
 * any other value downloads and parses the teacher page.
 *
 * @param arity Number of arguments the suspend function takes
 * @param completion Continuation for coroutine completion
 * @param kind The variant this instance runs
 */
class PageFetchCoroutine(
    arity: Int, completion: Continuation<*>?,
    val kind: Int
) : SuspendLambda(arity, completion),
    Function2<Any?, Any?, Any?> {

    /**
     * Kind 0 stores its number here instead of a step, so 0 must not be read as a step for that
     * kind.
     */
    var label = 0

    override fun create(completion: Continuation<*>, value: Any?): Continuation<*> {
        when (kind) {
            0 -> {
                val instance = PageFetchCoroutine(2, completion, 0)
                // For example, a value of 5 gives label 5, so invokeSuspend returns true; a value
                // of 0 or -3 returns false.
                instance.label = (value as Number).toInt()
                return instance
            }
            1 -> return PageFetchCoroutine(2, completion, 1)
        }
        // Every kind other than 0 and 1 falls through to here and becomes a kind 2 instance.
        return PageFetchCoroutine(2, completion, 2)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            // For kind 0, p1 must be a Number; any other type throws ClassCastException before the
            // body runs.
            0 -> return (create(p2 as Continuation<*>, (p1 as Number).toInt()) as PageFetchCoroutine).invokeSuspend(UnitSingleton.INSTANCE)
            1 -> return (create(p2 as Continuation<*>, p1 as CoroutineScope) as PageFetchCoroutine).invokeSuspend(UnitSingleton.INSTANCE)
        }
        return (create(p2 as Continuation<*>, p1 as CoroutineScope) as PageFetchCoroutine).invokeSuspend(UnitSingleton.INSTANCE)
    }

    @Suppress("NAME_SHADOWING", "UNUSED_VARIABLE")
    override fun invokeSuspend(result: Any?): Any? {
        val COROUTINE_SUSPENDED: Any = CoroutineSingletons.COROUTINE_SUSPENDED
        var result: Any? = result
        when (kind) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                return label > 0
            }

            1 -> {
                when (label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        // The step is set before the call, so a suspended withContext resumes into
                        // branch 1, which only checks for failure before the parsing below.
                        label = 1
                        result = Builders.withContext(
                            BackgroundDispatcher.instance,
                            UrlStreamCoroutine(
                                "https://www.vyatsu.ru/studentu-1/spravochnaya-informatsiya/raspisanie-zanyatiy-dlya-studentov.html",
                                null, 1
                            ),
                            this
                        )
                        if (result === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }

                    1 -> {
                        ResultChecks.throwOnFailure(result)
                    }

                    else -> {
                        // Any step other than 0 or 1 means the body was resumed without going
                        // through invoke.
                        Guard.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val resultStream: Closeable = result as Closeable
                val cap: RegexPatterns = HtmlScheduleParser.fakNamePattern

                // use closes the stream after parsing, even when parse throws.
                return resultStream.use {
                    HtmlScheduleParser.parse(it as InputStream)
                }
            }
        }
        // Reached for every kind other than 0 and 1, following the same two-step pattern as kind
        // 1.
        when (label) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                label = 1
                result = Builders.withContext(
                    BackgroundDispatcher.instance,
                    UrlStreamCoroutine(
                        "https://www.vyatsu.ru/studentu-1/spravochnaya-informatsiya/teacher.html",
                        null, 1
                    ),
                    this
                )
                if (result === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }

            1 -> {
                ResultChecks.throwOnFailure(result)
            }

            else -> {
                Guard.fail("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }

        val preCap: Closeable = result as Closeable
        val cap: RegexPatterns = ScheduleHtmlParser.reportPathPattern

        return preCap.use { ScheduleHtmlParser.parseSchedule(it as InputStream) }
    }

}
