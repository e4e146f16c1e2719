/*
 * Saves and restores collections of content as lists of local storage ids, and saves single
 * objects with Java serialization. Writers produce a Base64 string of an ObjectOutputStream;
 * readers take an already opened ObjectInputStream and turn each stored id back into an entity
 * through a Queryable lookup. Each reader must match its writer's layout:
 * writeObjectCollectionsForPersistence pairs with repeated readPersistedObjectCollection calls,
 * writeObjectMapForPersistence with readPersistedObjectMap, and writeObjectForPersistence with
 * readPersistedObject. Writers catch IOException, log it and return null.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.model.Content;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PersistenceUtils
{
	@Inject
	public PersistenceUtils(){}

	// --------------------------------------------------------------------------------- PUBLIC METHODS
	public <T> void readPersistedObjectCollection(ObjectInputStream ois, Collection<T> dest, Queryable<T> queryable)
		throws IOException, SQLException
	{
		// The layout read here is one int count followed by that many UTF ids; for example 2, "a",
		// "b" adds at most two entities to dest.
		final int LENGTH = ois.readInt();
		for(int index = 0; index < LENGTH; index++)
		{
			final String ID = ois.readUTF();
			final T ENTITY = queryable.queryForId(ID);
			// Ids with no matching entity are logged and skipped, so dest can grow by fewer than
			// LENGTH items.
			if(ENTITY != null)
			{
				dest.add(ENTITY);
			}
			else
			{
				DpsLog.e(DpsLogCategory.DATABASE, "Unable to find FolioPart: " + ID);
			}
		}
	}

	public String writeObjectCollectionsForPersistence(Iterable<? extends Collection<? extends Content<?>>> source)
		throws IOException
	{
       

       String byteString = null;
       ByteArrayOutputStream bOut = null;
       
       try
       {
               bOut = new ByteArrayOutputStream();
               ObjectOutputStream oos = new ObjectOutputStream(bOut);

               // No collection count is written, only one size-plus-ids block per collection; a
               // reader must already know how many collections to read, and read them in this same
               // order.
               for(Collection<? extends Content<?>> c : source)
               {
            	   // Holding the collection's monitor keeps its size and the ids written after it
            	   // consistent for other code that synchronizes on the same collection.
            	   synchronized(c)
            	   {
	            	   oos.writeInt(c.size());
	            	   for(Content<?> content : c)
	            	   {
	            		   oos.writeUTF((content.getLocalStorageId()));
	            	   }
            	   }
               }
               
               // Closing flushes the object stream's buffered bytes into bOut; encoding before
               // this could miss trailing data.
               oos.close();
               
               byteString = Base64.encodeToString(bOut.toByteArray(), Base64.DEFAULT);
               
       }
       catch(IOException e)
       {
               DpsLog.e(DpsLogCategory.DATABASE,e, "There was a problem serializing the collections of content");
       }
       finally
       {
               if(bOut != null)
               {
                   try
                   {
                           bOut.close();
                   }
                   catch (IOException e)
                   {
                           DpsLog.e(DpsLogCategory.DATABASE,e, "There was a problem serializing the collections of content");
                   }
               }
       }

       return byteString;
    }

	public <T> void readPersistedObjectMap(ObjectInputStream ois, Map<String, ArrayList<T>> dest, Queryable<T> queryable)
		throws IOException, SQLException
	{
		final int LENGTH = ois.readInt();
		for(int index = 0; index < LENGTH; index++)
		{
			// Each entry is stored as item count, then key, then ids, matching the order
			// writeObjectMapForPersistence uses; reading the key first would misparse the stream.
			final int COLLECTION_LENGTH = ois.readInt();
			final String KEY = ois.readUTF();
			final ArrayList<T> COLLECTION = new ArrayList<T>();
			for(int subIndex = 0; subIndex < COLLECTION_LENGTH; subIndex++)
			{
				final String ID = ois.readUTF();
				final T ENTITY = queryable.queryForId(ID);
				if(ENTITY != null)
				{
					COLLECTION.add(ENTITY);
				}
				else
				{
					DpsLog.e(DpsLogCategory.DATABASE, "Unable to find FolioPart: " + ID);
				}
			}
			// A fresh list is put for each key, replacing any list dest already held under it;
			// missing ids are skipped as in the collection reader.
			dest.put(KEY, COLLECTION);
		}
	}

	public String writeObjectMapForPersistence(Map<String, ? extends Collection<? extends Content<?>>> source)
		throws IOException
	{
       String byteString = null;
       ByteArrayOutputStream bOut = null;
       
       try
       {
               bOut = new ByteArrayOutputStream();
               ObjectOutputStream oos = new ObjectOutputStream(bOut);

           	   // The entry count comes first; for example {"x": [a, b]} becomes 1, 2, "x", the id
           	   // of a, the id of b.
           	   oos.writeInt(source.size());
               for(Map.Entry<String, ? extends Collection<? extends Content<?>>> entry : source.entrySet())
               {
            	   synchronized(entry)
            	   {
		        	   Collection<? extends Content<?>> collection = entry.getValue();
		        	   oos.writeInt(collection.size());
		        	   oos.writeUTF(entry.getKey());
		        	   for(Content<?> content : collection)
		        	   {
		        		   oos.writeUTF((content.getLocalStorageId()));
		        	   }
            	   }
               }
               
               oos.close();
               
               byteString = Base64.encodeToString(bOut.toByteArray(), Base64.DEFAULT);
               
       }
       catch(IOException e)
       {
               DpsLog.e(DpsLogCategory.DATABASE,e, "There was a problem serializing the collections of content");
       }
       finally
       {
               if(bOut != null)
               {
                   try
                   {
                           bOut.close();
                   }
                   catch (IOException e)
                   {
                           DpsLog.e(DpsLogCategory.DATABASE,e, "There was a problem serializing the collections of content");
                   }
               }
       }

       return byteString;
	}

	public Object readPersistedObject(ObjectInputStream ois)
			throws IOException
		{
			Object object = null;
			
			try
			{
				object = ois.readObject();
				// A stored null is returned as null, with only a log line; an unknown class also
				// yields null rather than an exception.
				if(object == null)
				{
					DpsLog.e(DpsLogCategory.DATABASE, "Read object return null");
				}
			}
			catch (ClassNotFoundException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, "ClassNotFoundException: There was a problem de-serializing the content ");
			}

			return object;
		}

	public <T> String writeObjectForPersistence(T source)
			throws IOException
		{
	       

	       String byteString = null;        
	       try
	       {
	               ByteArrayOutputStream bOut = new ByteArrayOutputStream();
	               ObjectOutputStream oos = new ObjectOutputStream(bOut);

	               // Writes the whole object graph of source; any non-Serializable part raises
	               // NotSerializableException, which is an IOException and so ends up as a null
	               // return.
	               oos.writeObject(source);

	               oos.close();

	               byteString = Base64.encodeToString(bOut.toByteArray(), Base64.DEFAULT);
	               bOut.close();
	       }
	       catch(IOException e)
	       {
	               DpsLog.e(DpsLogCategory.DATABASE,e, "There was a problem serializing the content");
	       }

	       return byteString;
		}
}
