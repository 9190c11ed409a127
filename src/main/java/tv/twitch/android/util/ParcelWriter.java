/*
 * Copies the annotated fields of one fixed class between an object and an Android Parcel, and
 * rebuilds a new instance from those values. write and read pass the configured class to
 * writeInstance and readInstance, which each take their field list from getPersisteds: the class's
 * own fields sorted by FieldOrderComparator, then each superclass's in turn. Each field type has a
 * fixed layout that the reader consumes exactly as the writer produced it. A field whose type
 * directly implements Parcelable recurses through the same pair after a presence flag. A failure
 * on one field is printed, and the loop moves on to the next field.
 */
package tv.twitch.android.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannedString;
import android.text.TextUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Serializes objects by reflection over fields marked with Persisted. Reading only works if
 * it walks the fields in exactly the same order as writing, so both sides use getPersisteds.
 */
public class ParcelWriter
{
    /**
     * The class whose persisted fields are written and rebuilt. Nested objects use their field's
     * declared type instead. read needs this class to have an accessible no-argument constructor.
     */
    private Class parcelableClass;
    /**
     * Every getPersisteds call uses this to sort one class's fields. Reading and writing depend on
     * getting the same sort, or the parcel is read out of step.
     */
    private Comparator fieldComparator;

    public ParcelWriter(Class parcelableClass)
    {
        fieldComparator = new FieldOrderComparator();
        this.parcelableClass = parcelableClass;
    }

    /**
     * Write parcelable fields
     * @param obj Object to write
     * @param parcel Parcel to write into
     */
    public void write(Object obj, Parcel parcel)
    {
        // The runtime class of obj is not consulted here. The fields come from parcelableClass and
        // its superclasses.
        writeInstance(obj, parcelableClass, parcel);
    }

    /**
     * Create instance from Parcel
     * @param parcel Parcel to read from
     * @return The instance that was read
     */
    public Object read(Parcel parcel)
    {
        return readInstance(parcelableClass, parcel);
    }

    /**
     * A null obj writes nothing at all. Callers that need to mark null must write their own flag
     * first, as the Parcelable branch does. The fields written are those of writtenClass, the
     * class the reader rebuilds, even when obj is a subclass with more of its own.
     */
    private void writeInstance(Object obj, Class writtenClass, Parcel parcel)
    {
        if(obj == null)
            return;

        Field[] fields;
        fields = getPersisteds(writtenClass);

        for(Field field : fields)
        {
            try
            {
                // This is needed for private fields. Without it, the get or set throws and the
                // catch below skips the field.
                field.setAccessible(true);

                if (field.getType() == int.class)
                {
                    parcel.writeInt(field.getInt(obj));
                }
                else if (field.getType() == Integer.class)
                {
                    Integer value = (Integer) field.get(obj);
                    // A null Integer goes out as 0, so read returns 0 rather than null. The same
                    // holds for the Long, Float and Double branches below.
                    parcel.writeInt(value != null ? value : 0);
                }
                else if (field.getType() == long.class)
                {
                    parcel.writeLong(field.getLong(obj));
                }
                else if (field.getType() == Long.class)
                {
                    Long value = (Long) field.get(obj);
                    parcel.writeLong(value != null ? value : 0);
                }
                else if (field.getType() == float.class)
                {
                    parcel.writeFloat(field.getFloat(obj));
                }
                else if (field.getType() == Float.class)
                {
                    Float value = (Float) field.get(obj);
                    parcel.writeFloat(value != null ? value : 0);
                }
                else if (field.getType() == double.class)
                {
                    parcel.writeDouble(field.getDouble(obj));
                }
                else if (field.getType() == Double.class)
                {
                    Double value = (Double) field.get(obj);
                    parcel.writeDouble(value != null ? value.doubleValue() : 0);
                }
                else if (field.getType() == boolean.class)
                {
                    // A boolean is written as a one-element array, and the reader unpacks it with
                    // a matching one-element array. A null Boolean below goes out as false.
                    parcel.writeBooleanArray(new boolean[]{field.getBoolean(obj)});
                }
                else if (field.getType() == Boolean.class)
                {
                    Boolean value = (Boolean) field.get(obj);
                    parcel.writeBooleanArray(new boolean[]{value != null ? value : false});
                }
                else if (field.getType() == String.class)
                {
                    parcel.writeString((String)field.get(obj));
                }
                else if (field.getType().isEnum())
                {
                    // An enum goes out as its constant's name, null as null.
                    Enum value = (Enum) field.get(obj);
                    parcel.writeString(value != null ? value.name() : null);
                }
                else if (field.getType() == Date.class)
                {
                    // A Date goes out as a presence flag and its milliseconds.
                    Date value = (Date) field.get(obj);
                    // Both values are always written, even for null, so the reader can always
                    // consume an int followed by a long. For example, a null Date writes 0 and 0.
                    parcel.writeInt(value != null ? 1 : 0);
                    parcel.writeLong(value != null ? value.getTime() : 0);
                }
                else if (CharSequence.class.isAssignableFrom(field.getType()))
                {
                    // Styled text (Spanned) keeps its spans.
                    TextUtils.writeToParcel((CharSequence) field.get(obj), parcel, 0);
                }
                else if(field.getType() == HashMap.class)
                {
                    // A raw HashMap field writes nothing. The reader skips the same field by the
                    // same test, so the stream stays aligned.
                    if( !(field.getGenericType() instanceof ParameterizedType) )
                        continue;

                    // only handle String -> String
                    boolean valid = true;
                    Type[] genericTypes = ((ParameterizedType)field.getGenericType()).getActualTypeArguments();
                    for(Type type : genericTypes)
                    {
                        if(type != String.class)
                        {
                            valid = false;
                            break;
                        }
                    }

                    // A map with any type argument other than String is likewise written and read
                    // as nothing.
                    if(valid)
                    {
                        HashMap hashMap = (HashMap)field.get(obj);
                        int size = hashMap != null ? hashMap.size() : 0;
                        // The layout is the entry count, then key and value strings in alternating
                        // order. For example, {"a":"1"} becomes 1, "a", "1". A null map is written
                        // as empty, so it comes back from read as an empty map.
                        parcel.writeInt(size);
                        if( size > 0 )
                        {
                            // Entries go out in the HashMap's iteration order. The reader puts the
                            // pairs back into a fresh map, so the order does not matter.
                            Iterator it = hashMap.entrySet().iterator();
                            while( it.hasNext() )
                            {
                                Map.Entry pair = (Map.Entry)it.next();
                                parcel.writeString((String)pair.getKey());
                                parcel.writeString((String)pair.getValue());
                            }
                        }

                    }
                }
                else
                {
                    boolean recognized = false;
                    // Only interfaces that the field's type declares itself are checked. A type
                    // that gets Parcelable from a superclass or from a super-interface falls
                    // through to the exception.
                    for(Class cls : field.getType().getInterfaces() )
                    {
                        if( cls.toString().equals( Parcelable.class.toString() ) )
                        {
                            recognized = true;
                            break;
                        }
                    }

                    if( recognized )
                    {
                        Object childObj = field.get(obj);
                        // The flag lets the reader tell a null child from a present one. For a
                        // null child, writeInstance then returns without writing anything, so only
                        // the 0 is in the parcel.
                        parcel.writeInt( childObj != null ? 1 : 0 );
                        writeInstance(field.get(obj), field.getType(), parcel);
                    }
                    else
                    {
                        // The throw only reaches the catch below, which prints it. Nothing is
                        // written for this field, and the reader throws at the same field, so both
                        // sides skip it.
                        throw new Exception("Unhandled Parcel type: " + field.getType().getName());
                    }
                }
            }
            catch (Exception e)
            {
                // Catching here keeps the loop going, so one bad field does not stop the remaining
                // fields from being written.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds cls through its no-argument constructor. If that fails, null is returned, but the
     * fields of cls are still read from the parcel (each set fails and is skipped), so what
     * follows them stays aligned.
     */
    private Object readInstance(Class cls, Parcel parcel)
    {
        Object inst = null;
        Field[] fields;

        try
        {
            // A nested type also needs an accessible no-argument constructor, because the
            // recursive call below builds it here.
            inst = cls.newInstance();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        fields = getPersisteds(cls);
        for(Field field : fields)
        {
            try
            {
                field.setAccessible(true);

                if( field.getType() == int.class )
                {
                    field.setInt(inst, parcel.readInt());
                }
                else if( field.getType() == Integer.class )
                {
                    // Autoboxing stores the int that was read as an Integer, so a null written as
                    // 0 comes back as 0.
                    field.set(inst, parcel.readInt());
                }
                else if( field.getType() == long.class )
                {
                    field.setLong(inst, parcel.readLong());
                }
                else if( field.getType() == Long.class )
                {
                    field.set(inst, parcel.readLong());
                }
                else if( field.getType() == float.class )
                {
                    field.setFloat(inst, parcel.readFloat());
                }
                else if( field.getType() == Float.class )
                {
                    field.set(inst, parcel.readFloat());
                }
                else if( field.getType() == double.class )
                {
                    field.setDouble(inst, parcel.readDouble() );
                }
                else if( field.getType() == Double.class )
                {
                    field.set(inst, parcel.readDouble() );
                }
                else if( field.getType() == boolean.class )
                {
                    boolean[] val = new boolean[1];
                    parcel.readBooleanArray(val);
                    field.setBoolean(inst, val[0]);
                }
                else if( field.getType() == Boolean.class )
                {
                    boolean[] val = new boolean[1];
                    parcel.readBooleanArray(val);
                    field.set(inst, val[0]);
                }
                else if( field.getType() == String.class )
                {
                    field.set(inst, parcel.readString());
                }
                else if( field.getType().isEnum() )
                {
                    String name = parcel.readString();
                    // A name that is not a constant of the field's enum makes valueOf throw. The
                    // string is already consumed, so the catch leaves the field at its constructor
                    // default and the next field still reads from the right place.
                    field.set(inst, name != null ? Enum.valueOf((Class<Enum>) field.getType(), name) : null);
                }
                else if( field.getType() == Date.class )
                {
                    int present = parcel.readInt();
                    long time = parcel.readLong();
                    // Only the flag decides null. The long is read either way, to match what the
                    // writer wrote.
                    field.set(inst, present > 0 ? new Date(time) : null);
                }
                else if( CharSequence.class.isAssignableFrom(field.getType()) )
                {
                    // Text without spans comes back as a String, which a Spanned field cannot hold.
                    CharSequence text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
                    field.set(inst, text == null || field.getType().isInstance(text) ? text : new SpannedString(text));
                }
                else if( field.getType() == HashMap.class )
                {
                    if( !(field.getGenericType() instanceof ParameterizedType) )
                        continue;

                    // only handle String -> String
                    boolean valid = true;
                    Type[] genericTypes = ((ParameterizedType)field.getGenericType()).getActualTypeArguments();
                    for(Type type : genericTypes)
                    {
                        if(type != String.class)
                        {
                            valid = false;
                            break;
                        }
                    }

                    if( valid )
                    {
                        HashMap hashMap = new HashMap();

                        int size = parcel.readInt();
                        for(int i=0; i<size; i++)
                        {
                            // Java evaluates arguments left to right, so the key is read before
                            // the value, matching the writer's key-then-value order.
                            hashMap.put(parcel.readString(), parcel.readString());
                        }

                        field.set(inst, hashMap);
                    }
                }
                else
                {
                    boolean recognized = false;
                    for(Class c : field.getType().getInterfaces() )
                    {
                        if( c.toString().equals( Parcelable.class.toString() ) )
                        {
                            recognized = true;
                            break;
                        }
                    }

                    if( recognized )
                    {
                        // This is the presence flag from the writer. A value of 0 leaves the field
                        // null without reading any of the child's fields.
                        int ret = parcel.readInt();
                        if( ret > 0 )
                        {
                            // This recurses with the declared field type. The writer also passed
                            // field.getType(), so both sides walk the same field list.
                            field.set(inst, readInstance(field.getType(), parcel));
                        }
                        else
                        {
                            field.set(inst, null);
                        }
                    }
                    else
                    {
                        // The writer throws for the same type, so neither side touches the parcel
                        // for this field.
                        throw new Exception("Unhandled Parcel type: " + field.getType().getName());
                    }
                }
            }
            catch(Exception e)
            {
                // A failing field is skipped here, and any value it already read is dropped.
                e.printStackTrace();
            }
        }

        return inst;
    }

    /**
     * Sorts the fields of one class by their Persisted order, lowest first, and breaks ties by
     * name in reverse. The negated compareTo puts "b" before "a".
     */
    private class FieldOrderComparator implements Comparator<Field>
    {
        @Override
        public int compare(Field f1, Field f2)
        {
            Annotation[] annotations = f1.getAnnotations();
            int field1Order = 0;
            int field2Order = 0;
            for(Annotation annotation : annotations)
            {
                if( annotation instanceof Persisted )
                {
                    field1Order = ((Persisted)annotation).order();
                    break;
                }
            }

            annotations = f2.getAnnotations();
            for(Annotation annotation : annotations)
            {
                if( annotation instanceof Persisted )
                {
                    field2Order = ((Persisted)annotation).order();
                    break;
                }
            }

            int ret;
            // An order of 0 is also the result when no Persisted annotation is found, so an
            // unannotated field is compared by name alone.
            if( field1Order == 0 || field2Order == 0 )
            {
                // Worked example: "count".compareTo("title") is -17, and negating it gives 17. So
                // the field named "title" sorts first.
                ret = -f1.getName().compareTo(f2.getName()); // Compares ASCII values
            }
            else
            {
                // Example: orders 1 and 3 give -1, so the field with order 1 comes first.
                if( field1Order < field2Order )
                    ret = -1;
                else if( field2Order < field1Order )
                    ret = 1;
                else
                    ret = -f1.getName().compareTo(f2.getName()); // Compares ASCII values
            }

            return ret;
        }
    }

    /**
     * Returns the subclass's persisted fields first, each class sorted on its own, then its
     * superclass's fields, up to Object. For C extends P, that is C's sorted fields followed by
     * P's. A field counts only if its Persisted annotation is visible to reflection, which
     * requires runtime retention.
     */
    private Field[] getPersisteds(Class childClass)
    {
        ArrayList<Field> fields = new ArrayList<Field>();
        ArrayList<Field> allFields = new ArrayList<Field>();
        Class current = childClass;
        while(current != null)
        {
            Field[] fieldsArray = current.getDeclaredFields();
            for(Field field : fieldsArray)
            {
                if( field.getDeclaringClass() == current )
                {
                    // check if the field has the proper annotation
                    Annotation[] annotations = field.getAnnotations();
                    boolean validField = false;
                    for(Annotation annotation : annotations)
                    {
                        if( annotation instanceof Persisted )
                        {
                            validField = true;
                            break;
                        }
                    }

                    if( validField )
                    {
                        allFields.add(field);
                    }
                }
            }

            // Sorting one class at a time keeps each superclass's block after the subclass's
            // block. A lower order value in a superclass does not move its fields ahead.
            Collections.sort(allFields, fieldComparator);
            fields.addAll(allFields);
            // The list is cleared so that the next superclass starts its own sorted block.
            allFields.clear();
            current = current.getSuperclass();
        }

        Field[] retVal = new Field[fields.size()];
        return fields.toArray(retVal);
    }
}
