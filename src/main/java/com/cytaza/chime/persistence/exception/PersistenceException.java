/*
 * Checked exception for persistence failures, holding a message and, when given, the underlying
 * cause.
 */
package com.cytaza.chime.persistence.exception;

public class PersistenceException extends Exception
{
    public PersistenceException( final String message )
    {
        super( message );
    }

    public PersistenceException( final String message, final Throwable cause )
    {
        super( message, cause );
    }
}
