package com.didichuxing.apollo.swarm;

public final class R {
}
