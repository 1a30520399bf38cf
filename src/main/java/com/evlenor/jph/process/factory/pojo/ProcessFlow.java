/*
 * One flow as read from YAML: optional settings plus three node lists, turned into filters in
 * validate, process, post order.
 */
package com.evlenor.jph.process.factory.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.List;

/**
 * 自动化流程配置
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class ProcessFlow {
  private ProcessConfig config;
  private List<ValidateNode> validateConfigs;
  private List<ProcessNode> processConfigs;
  private List<PostNode> postConfigs;
}
