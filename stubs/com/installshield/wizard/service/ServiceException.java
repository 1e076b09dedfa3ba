/*
 * Stand-in for the installer runtime's API, which ships only with the installer builder.
 * Not part of the product: it holds just what the project's code calls.
 */
package com.installshield.wizard.service;

/**
 * Thrown when an installer service cannot do what it was asked.
 */
public class ServiceException extends Exception
{
    public ServiceException(String message)
    {
        super(message);
    }
}
