package com.evlenor.jph.process.factory.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * 后处理节点
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class PostNode extends BaseNode {
}
