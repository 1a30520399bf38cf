/*
 * Loads flow definitions from YAML files on the classpath, builds one FilterContext per flow name,
 * keeps them in a static map and runs a flow by name. assemble parses a file into ProcessFlow
 * objects. processFlowMapToContainer turns each flow into a context: it instantiates the validate,
 * process and post node classes by reflection, sorts each group by its Sort annotation and
 * registers the filters in that order. startProcess and reStartProcess look up the context and
 * hand it the request. Every buildContext overload clears the map first, so addContextInfo only
 * reaches contexts built before it is called.
 */
package com.evlenor.jph.process.factory;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.evlenor.jph.process.core.BaseFilter;
import com.evlenor.jph.process.core.FilterContext;
import com.evlenor.jph.process.core.pojo.FilterRequest;
import com.evlenor.jph.process.exception.ProcessException;
import com.evlenor.jph.process.factory.anno.Sort;
import com.evlenor.jph.process.factory.pojo.BaseNode;
import com.evlenor.jph.process.factory.pojo.ProcessFlow;
import com.evlenor.jph.process.factory.pojo.ProcessNode;
import com.evlenor.jph.process.filter.RetryFilter;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.reflections.ReflectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 工厂类
 *
 */
public class ProcessFactory {
    private static final Logger log        = LoggerFactory.getLogger(ProcessFactory.class);
    /**
     * Shared registry keyed by flow name: filled by buildContext and read by startProcess,
     * reStartProcess and addContextInfo.
     */
    private static Map<String, FilterContext> processContainer = new HashMap<>(10);

    /*
     * @param key   key
     * @param value 值
     * @desc 添加上下文信息
     */
    public static void addContextInfo(String key, Object value) {
        // Reaches only contexts present now; a later buildContext clears the map and builds new
        // contexts without this entry.
        processContainer.forEach((k, v) -> v.addContext(key, value));
    }
    /**
     * 初始化配置文件
     * @param settingName  文件名称 如：config.yml
     */
    public static Map<String, ProcessFlow> assemble(String settingName) {
        // Stays empty and is returned as is when the name is blank, the suffix is wrong or reading
        // fails.
        Map<String, ProcessFlow> configMap = new HashMap<>(10);
        if (StrUtil.isBlank(settingName)) {
            return configMap;
        }

        // endsWith is case-sensitive, so "flow.YML" is rejected and yields an empty map.
        if (!settingName.endsWith(SuffixEnum.YML) && !settingName.endsWith(SuffixEnum.YAML)) {
            log.error("配置文件格式不正确");
            return configMap;
        }
        ObjectMapper objectMapper = new ObjectMapper(new YAMLFactory());
        try {
            // The name resolves against the classpath root; any failure while reading or parsing
            // is logged and leaves configMap as the empty map.
            configMap = objectMapper.readValue(
                    ProcessFactory.class.getClassLoader().getResourceAsStream(settingName),
                    new TypeReference<Map<String, ProcessFlow>>() {
                    });
        } catch (Exception e) {
            log.error("读取配置报错", e);
        }
        log.info("读取配置：{}", configMap);
        return configMap;
    }

    /**
     * 初始化配置文件
     * @param settingName  配置文件名称 如：config1.yml
     */
    public static synchronized void buildContext(String settingName) {
        // Cleared before parsing, so a file that fails to load leaves no flows registered at all.
        processContainer.clear();
        Map<String, ProcessFlow> processFlowMap = assemble(settingName);
        processFlowMapToContainer(processFlowMap);
    }

    /**
     * 初始化配置文件
     * @param settingNames  配置文件名称列表  ["config1.yml","config2.yml"]
     */
    public static synchronized void buildContext(List<String> settingNames) {
        if (CollectionUtil.isEmpty(settingNames)) {
            return;
        }
        // Cleared once before the loop so flows from all files accumulate; a flow name repeated in
        // a later file throws, leaving the earlier files' flows registered.
        processContainer.clear();
        settingNames.forEach(
                s -> {
                    Map<String, ProcessFlow> processFlowMap = assemble(s);
                    processFlowMapToContainer(processFlowMap);
                });
    }

    /**
     * 初始化配置文件
     * @param processFlowMap  key:流程名称  value:流程内容
     */
    public static void buildContext(Map<String, ProcessFlow> processFlowMap) {
        // A null or empty map leaves the container empty.
        processContainer.clear();
        processFlowMapToContainer(processFlowMap);
    }

    private static void processFlowMapToContainer(Map<String, ProcessFlow> processFlowMap) {
        if (CollectionUtil.isEmpty(processFlowMap)) {
            return;
        }
        // 解析配置文件
        processFlowMap.forEach(
                (k, p) -> {
                    // Groups are added validate, then process, then post, each sorted on its own,
                    // so a Sort index never moves a filter into another group; initFinish comes
                    // after all three.
                    FilterContext ctx = new FilterContext();
                    ctx.setConfig(p.getConfig());
                    addFilter(ctx, p.getValidateConfigs());
                    addFilter(ctx, p.getProcessConfigs());
                    addFilter(ctx, p.getPostConfigs());
                    ctx.initFinish();
                    // Checked after the context is built, so class loading errors surface first;
                    // within one map keys are unique, so this fires only across files in the list
                    // overload.
                    if (processContainer.containsKey(k)) {
                        throw new ProcessException(String.format("已经存在[%s]流程，请检查配置", k));
                    }
                    processContainer.put(k, ctx);
                });
    }

    /**
     * 启动执行流程
     * @param processName  流程ID  与yml文件中流程名称对应
     * @param request      执行参数
     */
    public static void startProcess(String processName, FilterRequest request) {
        log.info("开始执行动作流[{}]", processName);
        FilterContext filterContext = processContainer.get(processName);
        if (Objects.isNull(filterContext)) {
            return;
        }

        // A flow without a config block saves results by default; otherwise its saveResult value
        // is used.
        request.setSaveResult(
                Objects.isNull(filterContext.getConfig()) ? true : filterContext.getConfig().getSaveResult());
        // 开始执行
        filterContext.doAction(request, null);
        log.info("结束执行动作流[{}]", processName);
    }

    /**
     * 重跑流程
     * @param processName  流程ID  与yml文件中流程名称对应
     * @param request      执行参数
     * @param key          key
     */
    public static void reStartProcess(String processName, FilterRequest request, String key) {
        // An unknown flow name returns silently, just as in startProcess.
        log.info("重新执行动作流[{}]", processName);
        FilterContext filterContext = processContainer.get(processName);
        if (Objects.isNull(filterContext)) {
            return;
        }
        request.setSaveResult(
                Objects.isNull(filterContext.getConfig()) ? true : filterContext.getConfig().getSaveResult());
        // 开始执行
        filterContext.redoAction(request, key);
        log.info("结束执行动作流[{}]", processName);
    }

    private static <T extends BaseNode> void addFilter(FilterContext ctx, List<T> nodes) {
        if (CollectionUtil.isEmpty(nodes)) {
            return;
        }
        List<BaseFilter> filterList = new ArrayList<>();
        nodes.stream()
                .forEach(
                        v -> {
                            // A missing class or one without a no-arg constructor throws and
                            // aborts the whole build; a class that loads but is not a BaseFilter
                            // is skipped silently.
                            Object target = newInstanceByName(v.getClzName());
                            if (!(target instanceof BaseFilter)) {
                                return;
                            }
                            // Retry settings are copied only for processConfigs entries whose
                            // class is a RetryFilter; unset YAML fields keep the defaults of 1
                            // retry and 1000 ms.
                            if (v instanceof ProcessNode && target instanceof RetryFilter) {
                                ((RetryFilter) target).setRetryTime(((ProcessNode) v).getRetryTime());
                                ((RetryFilter) target).setWaitMillis(((ProcessNode) v).getWaitMillis());
                            }
                            filterList.add((BaseFilter) target);
                        });
        if (CollectionUtil.isEmpty(filterList)) {
            return;
        }
        sort(filterList);
        // Each filter is registered under its own getName(), in sorted order.
        filterList.forEach(p -> ctx.addFilter(p.getName(), p));
    }

    // 按照注解进行排序
    private static void sort(List<BaseFilter> filterList) {
        if (CollectionUtil.isEmpty(filterList)) {
            return;
        }
        // Annotated filters come before unannotated ones, ordered by ascending index; List.sort is
        // stable, so ties keep YAML order. Example: A(index 2), B(no annotation), C(index 1) sorts
        // to C, A, B. Sort is @Inherited, so a subclass takes its parent's index.
        filterList.sort(
                (o1, o2) -> {
                    Sort anno1 = o1.getClass().getAnnotation(Sort.class);
                    Sort anno2 = o2.getClass().getAnnotation(Sort.class);
                    if (Objects.isNull(anno1) && Objects.isNull(anno2)) {
                        return 0;
                    }
                    if (Objects.isNull(anno1)) {
                        return 1;
                    }
                    if (Objects.isNull(anno2)) {
                        return -1;
                    }
                    return (anno1.index() - anno2.index());
                });
    }

    private static Object newInstanceByName(String clzName) {
        try {
            Set<Constructor> constructors =
                    ReflectionUtils.getConstructors(Class.forName(clzName), ReflectionUtils.withParametersCount(0));
            if (CollectionUtil.isEmpty(constructors)) {
                throw new ProcessException(String.format("找不到类[%s]", clzName));
            }
            // Only the no-arg constructor is taken, so a class without one is refused.
            return constructors.iterator().next().newInstance();
        } catch (Exception e) {
            // Every failure, including the not-found ProcessException above, is rewrapped with a
            // generic message, with the original kept as the cause.
            throw new ProcessException("初始化错误", e);
        }
    }
}
