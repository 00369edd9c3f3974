package com.vallanor.Util.Common;

import java.io.Serializable;

/**
 * A class to store two references of any type in a pair
 *
 */
public class Pair<F, S> implements Serializable {

	/**
	 * first reference
	 */
    private F _first = null;

    /**
	 * second reference
	 */
    private S _second = null;

    /**
     * Constructor
     */
    public Pair() {
        _first = null;
        _second = null;
    }

    /**
	 * Constructor
	 * @param input pair to copy from
	 */
    public Pair(Pair<F, S> input) {
		// Shallow copy: both pairs share the same element objects.
		this._first = input._first;
		this._second = input._second;
	}

	/**
	 * Constructor
	 */
    public Pair(F first, S second) {
        // Serialization succeeds only if both elements are serializable.
        this._first = first;
        this._second = second;
    }

    /**
	 * get the first reference
	 */
    public F getFirst() {
        return _first;
    }

    /**
	 * get the second reference
	 */
    public S getSecond() {
        return _second;
    }

    /**
	 * set the first reference
	 */
    public void setFirst(F first) {
        this._first = first;
    }

    /**
	 * set the second reference
	 */
    public void setSecond(S second) {
        this._second = second;
    }

    /**
	 * set both references
	 */
    public void setPair(F first, S second) {
        this._first = first;
        this._second = second;
    }

    /**
	 * set both references
	 * @param input pair to copy from
	 */
    public void setPair(Pair<F, S> input) {
        this._first = input._first;
        this._second = input._second;
    }

    /**
	 * returns true if this instance is equal to obj
	 */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Generic types are erased, so only element equality decides, and a Pair<Object,Object>
        // can equal a Pair<String,Integer>.
        if (!(obj instanceof Pair)) {
            return false;
        }

        Pair other = (Pair) obj;

       return ((this._first == null) ?
                   (other._first == null) :
                   this._first.equals(other._first)) &&
               ((this._second == null) ?
                   (other._second == null) :
                   this._second.equals(other._second));
    }

    /**
	 * returns hashcode (uses default implementations from references)
	 */
	@Override
    public int hashCode() {
        // Consistent with equals; two null elements give 17*37*37 = 23273. Changing an element of
        // a pair used as a hash key changes this value.
        int result = 17;
        result = 37 * result + ((this._first == null) ? 0 : this._first.hashCode());
        result = 37 * result + ((this._second == null) ? 0 : this._second.hashCode());
        return result;
    }
}
