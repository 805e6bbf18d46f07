/*
 * Stand-in for the host platform: the row template of a card entry, with its client rules.
 */
package kd.bos.metadata.form.cardentry;

import kd.bos.metadata.list.ListGridViewAp;

public class CardEntryRowAp extends ListGridViewAp {
    private static final long serialVersionUID = 1L;
}
