/*
 * Checks that ApplicationAccessor.create builds an application whose context reports that
 * application's class. It also checks that ApplicationContextAccessor.setResourceManager puts a
 * new resource manager into the context.
 */
package org.jdesktop.application;

import javax.annotation.concurrent.NotThreadSafe;

import org.assertj.core.api.Assertions;
import org.junit.jupiter.api.Test;

@NotThreadSafe
public class ApplicationAccessorTest {

    /**
     * The caller's part: the application class that the bridge creates.
     */
    public static class TestApplication extends Application {
        @Override
        protected void startup() {}
    }

    @Test
    public void testCreateAndReplaceResourceManager() throws Exception {
        final TestApplication application = ApplicationAccessor.create(TestApplication.class);
        final ApplicationContext context = application.getContext();
        Assertions.assertThat(context.getApplicationClass()).isEqualTo(TestApplication.class);
        final ResourceManager resourceManager = new ResourceManager(context);
        // A newly built manager is not the one the context already holds, so the final assertion
        // shows that the setter replaced it.
        Assertions.assertThat(context.getResourceManager()).isNotSameAs(resourceManager);
        ApplicationContextAccessor.setResourceManager(context, resourceManager);
        Assertions.assertThat(context.getResourceManager()).isSameAs(resourceManager);
    }

}
