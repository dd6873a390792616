package app.sdk;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class LinkSpan extends ClickableSpan
{
    /**
     * Keeps the superclass link colour but removes the underline.
     */
    @Override
    public void updateDrawState(final TextPaint ds)
    {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
