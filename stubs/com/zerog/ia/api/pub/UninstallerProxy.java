/*
 * Stand-in for the installer runtime's API, which ships only with the installer builder.
 * Not part of the product: the project's code never uses it beyond its name.
 */
package com.zerog.ia.api.pub;

/**
 * Handed to an action when it is uninstalled.
 */
public class UninstallerProxy
{
}
