/*
 * Stand-in for the host platform: a decimal field.
 */
package kd.bos.metadata.entity.commonfield;

import java.math.BigDecimal;

public class DecimalField extends Field<BigDecimal> {
    private static final long serialVersionUID = 1L;
}
