/*
 * An abstract base for event runners that do HTTP work; it adds nothing to the runner interface.
 */
package com.garbenor.core.http;

import com.garbenor.core.EventManager;

public abstract class XHttpRunner implements EventManager.OnEventRunner{
}
