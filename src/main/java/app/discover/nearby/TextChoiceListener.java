/*
 * One-method callback whose implementer receives the chosen String.
 */
package app.discover.nearby;

/**
 * 文本回调（传值）监听
 */
public interface TextChoiceListener {

    void onTextChosen(String text);
}
