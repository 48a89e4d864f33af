// Stand-in for the host program: does the OSGi runtime's part (create AnalyticsManager, bind its
// four services) and the REST layer's part (upload a session's capture text, analyse, print the
// report). Arguments: STATE_FILE SESSION_ID [FILTER_FILE].
package host;

import com.hp.mvisor.adm.admin.AdminService;
import com.hp.mvisor.adm.analytics.AnalyticsService;
import com.hp.mvisor.adm.analytics.impl.AnalyticsManager;
import com.hp.mvisor.adm.monitor.MonitorService;
import com.hp.mvisor.adm.node.EndpointService;
import com.hp.sdn.node.NodeService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

public class AnalyticsStart {
    /** The work folder that AnalyticsManager and FileResourceManager name. */
    public static final String WORK_FOLDER = "/opt/sdn/virgo/work/nv/";

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: STATE_FILE SESSION_ID [FILTER_FILE]");
            System.exit(2);
        }
        AnalyticsService analytics = start(new StateFileServices(new File(args[0])));
        if (args.length > 2) {
            try (InputStream in = new FileInputStream(args[2])) {
                analytics.uploadAnalyseFilter(in, "protocolfilter_" + args[1] + ".txt");
            }
        }
        System.out.println(analytics.initiateAnalyse(args[1]));
    }

    /**
     * Creates the work folder when missing and an AnalyticsManager bound to the services through
     * its bind methods, by reflection as the OSGi runtime calls them.
     */
    public static AnalyticsManager start(StateFileServices services) throws ReflectiveOperationException {
        new File(WORK_FOLDER).mkdirs();
        AnalyticsManager manager = new AnalyticsManager();
        bind(manager, "bindTapService", MonitorService.class, services);
        bind(manager, "bindAdminService", AdminService.class, services);
        bind(manager, "bindNodeService", NodeService.class, services);
        bind(manager, "bindEndpointService", EndpointService.class, services);
        return manager;
    }

    private static void bind(AnalyticsManager manager, String name, Class<?> type, Object service)
            throws ReflectiveOperationException {
        Method method = AnalyticsManager.class.getDeclaredMethod(name, type);
        method.setAccessible(true);
        method.invoke(manager, service);
    }
}
