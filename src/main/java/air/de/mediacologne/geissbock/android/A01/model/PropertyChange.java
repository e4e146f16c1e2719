package air.de.mediacologne.geissbock.android.A01.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells that a named property of an object changed from one value to another.
 */
public class PropertyChange<T>
{
    private final T      _changedObject;
    private final String _propertyName;
    private final Object _oldValue;
    private final Object _newValue;

    public PropertyChange(T changedObject, String propertyName, Object oldValue, Object newValue)
    {
        _changedObject = changedObject;
        _propertyName = propertyName;
        _oldValue = oldValue;
        _newValue = newValue;
    }

    /**
     * @return a new mutable list holding one change, so that callers can add more to it.
     */
    public static <T> List<PropertyChange<T>> createList(T changedObject, String propertyName, Object oldValue, Object newValue)
    {
        List<PropertyChange<T>> list = new ArrayList<PropertyChange<T>>();
        list.add(new PropertyChange<T>(changedObject, propertyName, oldValue, newValue));
        return list;
    }

    public T getChangedObject()
    {
        return _changedObject;
    }

    public String getPropertyName()
    {
        return _propertyName;
    }

    public Object getOldValue()
    {
        return _oldValue;
    }

    public Object getNewValue()
    {
        return _newValue;
    }

    @Override
    public String toString()
    {
        return _propertyName + ": " + _oldValue + " -> " + _newValue;
    }
}
