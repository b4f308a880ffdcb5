// Stand-in for StorageInterface of the MaterialSettings library (com.kenumir.materialsettings): where the items
// keep their values.
package com.kenumir.materialsettings.storage;

public abstract class StorageInterface {
    public abstract void save(String key, boolean value);

    public abstract boolean load(String key, boolean defaultValue);
}
