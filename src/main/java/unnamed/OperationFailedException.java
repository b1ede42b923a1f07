/*
 * Runtime exception for an operation that failed at opIndex, carrying the expected and actual
 * StateRecord, the ExecutionContext and the cause. getMessage builds a report from the lines that
 * MessageLineProducer yields for this exception, keeping at most 50 of them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class OperationFailedException extends RuntimeException {
    public final StateRecord expected;
    public final StateRecord actual;
    public final ExecutionContext context;
    public final int opIndex;

    public OperationFailedException(StateRecord expected, StateRecord actual, ExecutionContext context, int i, Exception exc) {
        super(exc);
        this.expected = expected;
        this.actual = actual;
        this.context = context;
        this.opIndex = i;
    }

    @Override
    public final String getMessage() {
        // Each text line begins with a newline, indentation and '|', the margin marker that
        // trimMargin strips at the end.
        StringBuilder sb = new StringBuilder("\n            |Failed to execute op number ");
        sb.append(this.opIndex);
        sb.append(":\n            |");
        GeneratorIterator lines = SequenceBuilders.iteratorOf(new MessageLineProducer(this, null));
        List mutableList ;
        // Drains the lines into a list: no lines give Empty.LIST, one line gives a single-element
        // list, and more give an ArrayList.
        if (!lines.hasNext()) {
            mutableList = Empty.LIST;
        } else {
            Object next = lines.next();
            if (!lines.hasNext()) {
                mutableList = StringUtil.listOf(next);
            } else {
                ArrayList arrayList = new ArrayList();
                arrayList.add(next);
                while (lines.hasNext()) {
                    arrayList.add(lines.next());
                }
                mutableList = arrayList;
            }
        }
        // Only the first 50 lines are kept, joined by newlines.
        sb.append(Lists.joinToString(Lists.take(50, mutableList), "\n", null, null, null, 62));
        sb.append("\n            ");
        return Margins.trimMargin(sb.toString());
    }
}
