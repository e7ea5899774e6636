package de.cyviria.util.math.decimal.scaled;

import javax.annotation.concurrent.Immutable;

/**
 * A share of a whole, as progress is reported in; nothing here builds or reads one yet.
 */
@Immutable
public final class Percent {

    private Percent() {}

}
