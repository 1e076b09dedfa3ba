/*
 * Stand-in for the installer runtime's API, which ships only with the installer builder.
 * Not part of the product: it holds just what the project's code calls.
 */
package com.zerog.ia.api.pub;

/**
 * Thrown by an action to fail the stage it runs for.
 */
public class InstallException extends Exception
{
}
