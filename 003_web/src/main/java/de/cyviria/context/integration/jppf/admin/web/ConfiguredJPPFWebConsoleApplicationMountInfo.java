/*
 * Provides a wicketstuff mount descriptor that contributes no Wicket request mappers, because its
 * mount list is always empty.
 */
package de.cyviria.context.integration.jppf.admin.web;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.request.IRequestMapper;
import org.wicketstuff.wicket.mount.core.MountInfo;

public class ConfiguredJPPFWebConsoleApplicationMountInfo implements MountInfo {

    @Override
    public List<IRequestMapper> getMountList() {
        // Each call returns a new, empty, mutable list.
        return new ArrayList<>();
    }

}
