/*
 * Holds AnotherTestEntity's property name and the names of its accessors as string constants. The
 * nested GET, SET and METHOD classes group them, and private constructors prevent instances.
 */
package de.cyviria.context.persistence.jpa.hibernate;

public final class AnotherTestEntityConstants {

    public static final String name = "name";

    private AnotherTestEntityConstants() {}

    public static final class GET {
        public static final String getName = "getName";

        private GET() {}
    }

    public static final class SET {
        public static final String setName = "setName";

        private SET() {}
    }

    public static final class METHOD {
        public static final String name = "name";
        public static final String serialVersionUID = "serialVersionUID";

        private METHOD() {}
    }

}
