package com.draradex.localmode.deye_5408_full.bean.item;

import java.io.Serializable;

/**
 * A command group of a catalog in the asset JSON; the models build their commands themselves.
 */
public class CommandGroup implements Serializable {
}
