package com.estimote.coresdk.ranging.processor;

public class PacketProcessorFactory {

  /**
   * Create {@code PacketProcessor} instance.
   *
   * @return {@code PacketProcessor} instance.
   */
  public PacketProcessor create() {
    // Each call returns a new instance with its own parsers, caches and resolvers.
    return new PacketProcessorImpl();
  }
}
