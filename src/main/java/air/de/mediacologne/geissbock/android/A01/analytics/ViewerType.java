/*
 * Two viewer build kinds; toString returns the label, e.g. "Development".
 */
package air.de.mediacologne.geissbock.android.A01.analytics;

public enum ViewerType {

    DEVELOPMENT("Development"), DISTRIBUTION("Distribution");

    String _type;

    ViewerType(String type) {
        this._type = type;
    }

    @Override
    public String toString() {return _type;}

}
