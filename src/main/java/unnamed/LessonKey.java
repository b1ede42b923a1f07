/*
 * Immutable value key for one lesson, compared and hashed over all eight fields so equal lessons
 * collapse to one entry in hash-based collections.
 */
package unnamed;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Objects;

public final class LessonKey {

    public final LocalDate date;
    public final LocalTime start;
    public final LocalTime end;
    public final String room;
    public final String group;
    public final String subject;
    public final LessonType type;
    public final String raw;

    public LessonKey(LocalDate date, LocalTime start, LocalTime end, String room, String group, String subject,
            LessonType type, String raw) {
        // Only type and raw are rejected when null; date, start and end are dereferenced unguarded
        // in equals and hashCode, so callers must supply them too, while room, group and subject
        // may be null.
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(raw, "raw");
        this.date = date;
        this.start = start;
        this.end = end;
        this.room = room;
        this.group = group;
        this.subject = subject;
        this.type = type;
        this.raw = raw;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LessonKey)) {
            return false;
        }
        LessonKey other = (LessonKey) o;
        // The type field is compared by reference, and the nullable text fields go through
        // EqualsUtil so two nulls count as equal.
        return date.equals(other.date)
                && start.equals(other.start)
                && end.equals(other.end)
                && EqualsUtil.equal(room, other.room)
                && EqualsUtil.equal(group, other.group)
                && EqualsUtil.equal(subject, other.subject)
                && type == other.type
                && EqualsUtil.equal(raw, other.raw);
    }

    @Override
    public int hashCode() {
        // Folds fields in the same order as equals, multiplying the running value by 31 before
        // each addition; a null room, group or subject adds 0, so keys that are equal always hash
        // equal.
        int hash = date.hashCode();
        hash = hash * 31 + start.hashCode();
        hash = hash * 31 + end.hashCode();
        hash = hash * 31 + (room == null ? 0 : room.hashCode());
        hash = hash * 31 + (group == null ? 0 : group.hashCode());
        hash = hash * 31 + (subject == null ? 0 : subject.hashCode());
        hash = hash * 31 + type.hashCode();
        hash = hash * 31 + raw.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        return "FullMatchKey(" +
                "date=" + date + ", " +
                "start=" + start + ", " +
                "end=" + end + ", " +
                "room=" + room + ", " +
                "group=" + group + ", " +
                "subject=" + subject + ", " +
                "type=" + type + ", " +
                "raw=" + raw +
                ")";
    }
}
