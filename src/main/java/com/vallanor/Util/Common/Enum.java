package com.vallanor.Util.Common;

import java.io.Serializable;

/**
 * Base of the project's id-based enumerations. Each constant carries an int id; two constants are
 * equal when they are of the same class and have the same id. That keeps ConfigEnum keys usable
 * after the Config map has been serialized and read back as new objects.
 */
public class Enum implements Serializable {

    private static final long serialVersionUID = 1L;

    private int _id;

    public Enum(int id) {
        this._id = id;
    }

    public int getId() {
        return this._id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        return this._id == ((Enum) obj)._id;
    }

    @Override
    public int hashCode() {
        return 31 * getClass().getName().hashCode() + this._id;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + this._id + ")";
    }
}
