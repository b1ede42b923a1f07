/*
 * Reads and writes DayDto as a JSON object with a required date string and a slots list. Each
 * value goes through an adapter taken from the Moshi instance once, at construction. fromJson
 * records in an int mask which defaulted constructor parameters it saw. It then calls the DayDto
 * constructor directly, or, when slots was absent, goes through a reflective defaults constructor
 * that is cached after the first lookup.
 */
package torravo.vyatsu.data.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class DayDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DayDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("date", "slots")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "date")

  private val listOfSlotDtoAdapter: JsonAdapter<List<SlotDto>> =
      moshi.adapter<List<SlotDto>>(Types.newParameterizedType(List::class.java, SlotDto::class.java),
      emptySet(), "slots")

  @Volatile
  private var constructorRef: Constructor<DayDto>? = null

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("DayDto").append(')') }

  override fun fromJson(reader: JsonReader): DayDto {
    var date: String? = null
    var slots: List<SlotDto>? = null
    // Every bit starts set; clearing bit 1 marks slots as present, and slots is the only parameter
    // tracked here.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> date = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("date", "date", reader)
        1 -> {
          slots = listOfSlotDtoAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("slots", "slots", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"date":"x"} the mask stays -1, so the else branch runs and the still-set bit makes the
    // constructor fill slots with its default.
    if (mask0 == 0xfffffffd.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return DayDto(
        date = date ?: throw Util.missingProperty("date", "date", reader),
        slots = slots as List<SlotDto>
      )
    } else {
      // The lookup result is cached in a volatile field; two threads racing here both just look it
      // up.
      @Suppress("DEPRECATION") val localConstructor: Constructor<DayDto> = this.constructorRef ?:
          DayDto::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      val result: DayDto = localConstructor.newInstance(
        date ?: throw Util.missingProperty("date", "date", reader),
        slots,
        mask0,
        null
      )
      return result
    }
  }

  /**
   * A null value is rejected rather than written, and both names are always written.
   */
  override fun toJson(writer: JsonWriter, value_: DayDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("date")
    stringAdapter.toJson(writer, value_.date)
    writer.name("slots")
    listOfSlotDtoAdapter.toJson(writer, value_.slots)
    writer.endObject()
  }
}
