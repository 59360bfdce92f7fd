// Stand-in for the trace SDK's entity query listener (a type only: no entity queries are made).
package com.baidu.trace.api.entity;

public abstract class OnEntityListener {
}
