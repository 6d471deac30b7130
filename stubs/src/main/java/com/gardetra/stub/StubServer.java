package com.gardetra.stub;

public final class StubServer {
}
