package app.sdk;

public class TextLabelBase extends BaseHolder  {

    protected String labelText;

    protected TextLabelBase(final String name) {
        this.labelText = name;
    }
}
