/*
 * Holds the property name of AnotherPuTestEntity and its getter and setter names as string
 * constants. The nested GET, SET and METHOD classes group them, and private constructors block
 * instantiation.
 */
package de.cyviria.context.persistence.jpa.hibernate;

public final class AnotherPuTestEntityConstants {

    public static final String name = "name";

    private AnotherPuTestEntityConstants() {}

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
