package org.jdesktop.application;

import javax.annotation.concurrent.Immutable;

/**
 * Helper class to access some protected methods of 
 * {@link org.jdesktop.application.ApplicationContext}.
 * 
 */
@Immutable
public final class ApplicationContextAccessor {

    private ApplicationContextAccessor() {
    }

    /**
     * Same-package bridge: forwards to ApplicationContext.setResourceManager, letting outside code
     * replace the context's resource manager.
     */
    public static void setResourceManager(ApplicationContext context, ResourceManager resourceManager) {
        context.setResourceManager(resourceManager);
    }
}
