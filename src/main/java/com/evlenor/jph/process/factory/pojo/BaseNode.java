/*
 * Holds the class name the factory instantiates for one configured filter; unknown keys are
 * ignored.
 */
package com.evlenor.jph.process.factory.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class BaseNode {
    /**
     * 类名称
     */
    private String clzName;
}
