package air.de.mediacologne.geissbock.android.A01.content;

/**
 * Handles an immediate screen enter or exit
 */
public interface OnImmediateScreenChangeListener
{
    /**
     * Called when the screen is entered
     */
    public void onImmediateScreenEnter();

    /**
     * Called when the screen exits
     */
    public void onImmediateScreenExit();
}
