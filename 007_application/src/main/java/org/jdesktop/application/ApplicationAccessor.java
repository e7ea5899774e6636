package org.jdesktop.application;

import javax.annotation.concurrent.Immutable;

/**
 * Helper class to access some protected methods of 
 * {@link org.jdesktop.application.Application}.
 * 
 */
@Immutable
public final class ApplicationAccessor {

    private ApplicationAccessor() {
    }

    /**
     * Declared in the same package as Application so the call reaches Application.create, which
     * callers elsewhere cannot invoke directly.
     */
    public static <T extends Application> T create(Class<T> applicationClass) throws Exception {
        return Application.create(applicationClass);
    }
}
