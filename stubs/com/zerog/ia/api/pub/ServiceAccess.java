/*
 * Stand-in for the installer runtime's API, which ships only with the installer builder.
 * Not part of the product: it holds just what the project's code calls.
 */
package com.zerog.ia.api.pub;

/**
 * Hands out the installer's services.
 */
public interface ServiceAccess
{
    /**
     * Returns the service of the given class, or null when the installer has none.
     */
    Object getService(Class serviceClass);
}
