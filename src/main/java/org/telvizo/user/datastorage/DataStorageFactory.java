/*
 * Hands out DataStorage objects, each call building a new DataStorageImpl; the Context form may
 * throw FileNotFoundException, as that constructor declares.
 */
package org.telvizo.user.datastorage;

import java.io.FileNotFoundException;

import javax.naming.Context;

import org.telvizo.user.business.DataStorage;
import org.telvizo.user.impl.DataStorageImpl;

public class DataStorageFactory {
	
    public static DataStorage getDataStorage() {
        return new DataStorageImpl();
    }
    
    public static DataStorage getDataStorage(Context context) throws FileNotFoundException {
    	return new DataStorageImpl(context);
    }
}
