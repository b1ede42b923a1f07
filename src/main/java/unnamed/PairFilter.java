/*
 * Selector base that reduces matching to one test method: isEnabled always returns true, and both
 * the pair check and the text check ignore the first element and test only the second argument.
 */
package unnamed;

public abstract class PairFilter extends CssSelector {
    public abstract boolean test(HtmlNode node);

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean acceptPair(HtmlElement htmlElement, HtmlElement htmlElement2) {
        return test(htmlElement2);
    }

    @Override
    public final boolean acceptText(HtmlElement htmlElement, HtmlTextNode textNode) {
        return test(textNode);
    }
}
