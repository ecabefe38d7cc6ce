/*
 * Holds the options a ReportProcessorFactory receives with the report metadata or configuration
 * and data source when creating a processor: format, target, and compressed and headless flags,
 * each set and read through plain accessors.
 */
package fr.quanenix.agriculture.orion.report.processor;

import fr.quanenix.agriculture.o2.io.Format;
import fr.quanenix.agriculture.orion.report.Target;

public final class ReportProcessorParameters {
    private Format format;
    private Target target;
    /**
     * Boxed like headless, so an unset flag is null rather than false; unboxing it unchecked
     * throws NullPointerException.
     */
    private Boolean compressed;
    
    private Boolean headless;
    
    public void setFormat(Format format) {
        this.format = format;
    }

    public Format getFormat() {
        return format;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public Target getTarget() {
        return target;
    }

    public void setCompressed(Boolean compressed) {
        this.compressed = compressed;
    }

    public Boolean getCompressed() {
        return compressed;
    }

    /**
     * @return the headless
     */
    public Boolean getHeadless() {
        return headless;
    }

    /**
     * @param headless the headless to set
     * @uml.property  name="headless"
     */
    public void setHeadless(Boolean headless) {
        this.headless = headless;
    }
}
