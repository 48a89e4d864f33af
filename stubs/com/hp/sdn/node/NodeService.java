// Stand-in for the controller's node service: the end nodes that the switches have seen.
package com.hp.sdn.node;

import com.hp.sdn.model.Node;

import java.util.Iterator;

public interface NodeService {
    Iterator<Node> getNodes();
}
