/*
 * Converts LessonDto to and from a JSON object with seven named string fields, where raw and type
 * must not be null and the rest may be. fromJson reads the names in any order, skips unknown ones,
 * and clears one mask bit for each field it sees. The mask then decides between the plain
 * constructor and a reflective defaults constructor that fills in every field the JSON left out.
 * toJson writes the fields in the order of the options list.
 */
package torravo.vyatsu.data.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class LessonDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LessonDto>() {
  /**
   * Each name's position here is the index selectName returns and the mask bit its branch clears,
   * so these three must stay in step.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("raw", "room", "group", "subgroup",
      "subject", "type", "teacher")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "raw")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "room")

  @Volatile
  private var constructorRef: Constructor<LessonDto>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("LessonDto").append(')') }

  override fun fromJson(reader: JsonReader): LessonDto {
    var raw: String? = null
    var room: String? = null
    var group: String? = null
    var subgroup: String? = null
    var subject: String? = null
    var type: String? = null
    var teacher: String? = null
    // Bits 0 to 6 stand for raw through teacher, and a set bit means that field was absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for raw is an error, while a missing raw is left to the constructor
        // default.
        0 -> {
          raw = stringAdapter.fromJson(reader)
          if (raw == null) {
            throw Util.unexpectedNull("raw", "raw", reader)
          }
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // The nullable fields accept an explicit null and still count as present.
          room = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          group = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          subgroup = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          subject = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          type = stringAdapter.fromJson(reader)
          if (type == null) {
            throw Util.unexpectedNull("type", "type", reader)
          }
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          teacher = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff80 has exactly the low seven bits clear, so this branch needs all seven fields
    // present. For JSON holding only raw and type, the mask is 0xffffffde and the reflective path
    // runs.
    if (mask0 == 0xffffff80.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return LessonDto(
        raw = raw as String,
        room = room,
        group = group,
        subgroup = subgroup,
        subject = subject,
        type = type as String,
        teacher = teacher
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("DEPRECATION") val localConstructor: Constructor<LessonDto> = this.constructorRef ?:
          LessonDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Absent fields are passed as null here but ignored, because their set mask bits make the
      // constructor use the declared defaults.
      val result: LessonDto = localConstructor.newInstance(
        raw,
        room,
        group,
        subgroup,
        subject,
        type,
        teacher,
        mask0,
        null
      )
      return result
    }
  }

  override fun toJson(writer: JsonWriter, value_: LessonDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("raw")
    stringAdapter.toJson(writer, value_.raw)
    writer.name("room")
    nullableStringAdapter.toJson(writer, value_.room)
    writer.name("group")
    nullableStringAdapter.toJson(writer, value_.group)
    writer.name("subgroup")
    nullableStringAdapter.toJson(writer, value_.subgroup)
    writer.name("subject")
    nullableStringAdapter.toJson(writer, value_.subject)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("teacher")
    nullableStringAdapter.toJson(writer, value_.teacher)
    writer.endObject()
  }
}
