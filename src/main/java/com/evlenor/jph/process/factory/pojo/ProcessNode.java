/*
 * Process-stage node; its retry count and wait reach the filter only for RetryFilter instances.
 */
package com.evlenor.jph.process.factory.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class ProcessNode extends BaseNode {
  private int retryTime = 1;

  private long waitMillis = 1000L;
}
