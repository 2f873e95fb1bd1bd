/*
 * Abstract subclass of b_2 that declares no members of its own.
 */
package sequence;

import app.mapper.b_2;

public abstract class NodeBase extends b_2 {
}
