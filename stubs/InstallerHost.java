/*
 * Stand-in for the installer runtime, which ships only with the installer builder. Not part of
 * the product: it starts one custom code action for one stage, as the installer would.
 */
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;

import java.util.Iterator;
import java.util.Map;

/**
 * Usage: <code>InstallerHost ACTION_CLASS ARG...</code>, where each ARG is either
 * <code>NAME=value</code>, which sets installer variable NAME, or
 * <code>ROOT\KEY\PATH\VALUENAME=data</code>, which sets a registry value and creates its key.
 * Resource files are looked up on the class path. Prints the action's status message, runs
 * install, then prints the installer variables and the abort code, if any. An exception from the
 * action is not caught: it fails the run.
 */
public class InstallerHost
{
    public static void main(String[] args) throws Exception
    {
        Win32RegistryService registry = new Win32RegistryService();
        InstallerProxy proxy = new InstallerProxy(registry);
        for (int i = 1; i < args.length; i++) {
            int equalIndex = args[i].indexOf('=');
            if (equalIndex < 0)
                throw new IllegalArgumentException("Expected NAME=value: " + args[i]);
            String name = args[i].substring(0, equalIndex);
            String value = args[i].substring(equalIndex + 1);
            int rootEnd = name.indexOf('\\');
            if (rootEnd < 0) {
                proxy.setVariable(name, value);
            } else {
                int root = Integer.parseInt(name.substring(0, rootEnd));
                int valueStart = name.lastIndexOf('\\');
                String keyPath = name.substring(rootEnd + 1, valueStart);
                int leafStart = keyPath.lastIndexOf('\\');
                registry.createKey(root, leafStart < 0 ? "" : keyPath.substring(0, leafStart),
                    keyPath.substring(leafStart + 1));
                registry.setStringValue(root, keyPath, name.substring(valueStart + 1), false, value);
            }
        }

        CustomCodeAction action = (CustomCodeAction) Class.forName(args[0]).newInstance();
        System.out.println(action.getInstallStatusMessage());
        action.install(proxy);

        Iterator entries = proxy.getVariables().entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            System.out.println(entry.getKey() + "=" + entry.getValue());
        }
        if (proxy.getAbortCode() != null)
            System.out.println("aborted: " + proxy.getAbortCode());
    }
}
