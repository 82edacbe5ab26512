package com.fenbeto.app.utils;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The PersistanceHelper class is responsible for extracting and storing object to disk
 */
public class PersistanceHelper {
    public static final String TAG = "PersistanceHelper";

    /**
     * Retrieves the object located at the input path
     *
     * @param path The object's persistance path
     * @return The decoded object, null if none
     */
    public static Object getObjectFromPath(String path) {
        // Any failure, such as a missing file, an unknown class or a corrupt stream, returns null.
        // Callers read null as "nothing stored".
        try (ObjectInputStream in = new ObjectInputStream
                    (new FileInputStream(path))) {

            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Persists an object at the input path
     *
     * @param object Object to be persisted
     * @param path  Path to be used for persistance
     * @return true if the object was persisted otherwise false
     */
    public static boolean persistObjectToPath(Object object, String path) {
        // Overwrites the file. The object and everything it references must be Serializable,
        // otherwise false is returned.
        try (ObjectOutputStream out = new ObjectOutputStream
                    (new FileOutputStream(path))) {
            out.writeObject(object);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            // Failures are only logged, so the false result is the caller's only signal.
            Log.i(TAG, "persistObjectToPath Error " + e );
            return false;
        }
    }
}
