/*
 * Checks that a new mount info hands out a new empty list on each call, so changes to one returned
 * list never reach later calls.
 */
package de.cyviria.context.integration.jppf.admin.web;

import java.util.List;

import javax.annotation.concurrent.Immutable;

import org.apache.wicket.request.IRequestMapper;
import org.assertj.core.api.Assertions;
import org.junit.jupiter.api.Test;

@Immutable
public class ConfiguredJPPFWebConsoleApplicationMountInfoTest {

    @Test
    public void testMountListIsFreshAndEmpty() {
        final ConfiguredJPPFWebConsoleApplicationMountInfo mountInfo = new ConfiguredJPPFWebConsoleApplicationMountInfo();
        final List<IRequestMapper> first = mountInfo.getMountList();
        Assertions.assertThat(first).isEmpty();
        // Adding an element would make the second list non-empty if both calls shared one list.
        first.add(null);
        Assertions.assertThat(mountInfo.getMountList()).isEmpty();
    }

}
