/*
 * Per-flow settings; when a flow omits this block, the factory treats saveResult as true.
 */
package com.evlenor.jph.process.factory.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class ProcessConfig {
    private Boolean saveResult = true;
    private Boolean debug = false;
}
