/*
 * Stand-in for the installer runtime's API, which ships only with the installer builder.
 * Not part of the product: it holds just what the project's code calls.
 */
package com.zerog.ia.api.pub;

/**
 * An action that the installer runtime loads by class name and runs for a stage.
 */
public abstract class CustomCodeAction
{
    public abstract void install(InstallerProxy ip) throws InstallException;

    public abstract void uninstall(UninstallerProxy up) throws InstallException;

    public abstract String getInstallStatusMessage();

    public abstract String getUninstallStatusMessage();
}
