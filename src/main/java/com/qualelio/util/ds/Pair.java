package com.qualelio.util.ds;

/**
 * Both fields are public and mutable, and either may be null.
 */
public class Pair
{	
	/** basic pair - you are responsible for the interpretation of the elements
	 * e.g. this could be a name/value pair,
	 * or 2 elements with a related property, etc. */
        public Object first, second;
	
	public Pair( Object one, Object two)
	{
	    first = one;
	    second = two;
        }
}
