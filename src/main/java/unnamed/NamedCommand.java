/*
 * LCDUI command that carries a name and an extra label alongside the label it passes to the
 * platform. The platform sees longLabel. The short constructor stores shortLabel as the name and
 * leaves the extra label null.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class NamedCommand extends Command {
    /**
     * Final and null, so getNullLabel always returns null.
     */
    private final String nullLabel = null;
    private final String label;
    private final String name;
    
    public NamedCommand(String shortLabel, String longLabel, int commandType, int priority) {
        this(null, commandType, priority, shortLabel, null, longLabel);
    }

    // text is not used
    public NamedCommand(String text, int commandType, int priority, String name, String label, String longLabel) {
        super(longLabel, commandType, priority);

        this.name = name;
        this.label = label;
    }

    public final String getNullLabel() {
        return nullLabel;
    }

    public final String getExtraLabel() {
        return label;
    }

    public final String getName() {
        return name;
    }
}
