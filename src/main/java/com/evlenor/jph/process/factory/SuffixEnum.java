/*
 * Holds the two file suffixes the factory accepts for YAML flow configs.
 */
package com.evlenor.jph.process.factory;

public interface SuffixEnum {
  /** yml类型的文件 */
  public static final String YML = ".yml";

  /** yaml类型的文件 */
  public static final String YAML = ".yaml";
}
