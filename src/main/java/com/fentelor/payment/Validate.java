package com.fentelor.payment;

class Validate
{
    /*
        Checks that the string length doesn't exceed a maximum.

        name is the name of the field, used in the exception thrown if the
            string is too long.
        value is the string who's length to check.
        max is the maximum length allowed.

        It is OK for the string to be null.

        Throws IllegalArgumentException if the field exceeds 'max'
            characters.
    */
    static void Length( String name, String value, int max )
        throws IllegalArgumentException
    {
        if ( value != null )
        {
            if ( value.length( ) > max )
            {
                throw new IllegalArgumentException( name + ": " + value +
                                                    " > " + max +
                                                    " characters" );
            }
        }
    }


    /**
     * Both names must be null, or both non-null and equal ignoring case. Exactly one null fails.
     * For example, "ABC" and "abc" pass, and "ABC" with null throws.
     */
    static void Equals( String name1, String name2 )
        throws IllegalArgumentException
    {
        boolean equal = true;
        if ( name1 != null && name2 != null )
        {
            equal = name1.equalsIgnoreCase( name2 );
        }
        else
        {
            equal = name1 == name2;
        }
        if ( !equal )
        {
            throw new IllegalArgumentException( name1 + " != " + name2 );
        }
    }
}
