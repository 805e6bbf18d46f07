/*
 * Stand-in for the host platform: the row panel of a card list, with its client rules.
 */
package kd.bos.metadata.list;

public class CardRowPanelAp extends ListGridViewAp {
    private static final long serialVersionUID = 1L;
}
