/*
 * Converts SlotDto to and from a JSON object with the fields start, end and lessons. A String
 * adapter handles the two text fields and a list adapter handles lessons. Reading matches each
 * name against a fixed options table, skips unknown keys and records in a bit mask whether lessons
 * appeared. That mask decides between the plain constructor and a five-argument constructor found
 * by reflection and cached after the first use. Writing emits all three fields in order.
 */
package torravo.vyatsu.data.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SlotDtoJsonAdapter(moshi: Moshi) : JsonAdapter<SlotDto>() {

    /**
     * The index order here must match the when branches in fromJson: 0 is start, 1 is end, 2 is
     * lessons.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("start", "end", "lessons")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "start")

    private val listOfLessonDtoAdapter: JsonAdapter<List<LessonDto>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, LessonDto::class.java),
            emptySet(),
            "lessons",
        )

    /**
     * Volatile, so a constructor found on one thread is visible to other threads. Concurrent first
     * calls may each look it up, which only repeats the same result.
     */
    @Volatile
    private var constructorRef: Constructor<SlotDto>? = null

    override fun fromJson(reader: JsonReader): SlotDto {
        var lessons: List<LessonDto>? = null
        var start: String? = null
        var end: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws here, while an absent key is only checked after the
                // loop.
                0 -> start = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("start", "start", reader)
                1 -> end = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("end", "end", reader)
                2 -> {
                    lessons = listOfLessonDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("lessons", "lessons", reader)
                    // Clearing bit 2 turns -1 into -5 (binary ...11111011).
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                else -> {
                    // Unmatched names are consumed together with their values, so the reader stays
                    // aligned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -5: "lessons" was present, so the primary constructor can be used without defaults
        if (mask0 == -5) {
            return SlotDto(
                start = start ?: throw Util.missingProperty("start", "start", reader),
                end = end ?: throw Util.missingProperty("end", "end", reader),
                lessons = lessons!!,
            )
        }

        val localConstructor = constructorRef
        val ctor = localConstructor
            ?: SlotDto::class.java.getDeclaredConstructor(
                String::class.java, String::class.java,
                List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
        // Reached with lessons null and mask0 still -1, so the constructor receives the mask for
        // the missing argument and null as its last argument.
        return ctor.newInstance(
            start ?: throw Util.missingProperty("start", "start", reader),
            end ?: throw Util.missingProperty("end", "end", reader),
            lessons,
            mask0,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: SlotDto?) {
        // Null values are rejected, so callers that need them must wrap the adapter with nullSafe.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("start")
        stringAdapter.toJson(writer, value_.start)
        writer.name("end")
        stringAdapter.toJson(writer, value_.end)
        writer.name("lessons")
        listOfLessonDtoAdapter.toJson(writer, value_.lessons)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SlotDto)"
}
