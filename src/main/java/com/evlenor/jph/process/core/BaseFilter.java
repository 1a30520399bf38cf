/*
 * Base class for chained filters. Each instance holds links to the filter before and after it,
 * which FilterContext.addFilter sets. It also resolves its request and response classes from the
 * generic type arguments that its subclass declares, and caches them in fields on first use. Both
 * links are excluded from toString and equals/hashCode, so those methods do not recurse endlessly
 * between a filter and its neighbour.
 */
package com.evlenor.jph.process.core;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * <br>
 * <b>功能：</b>基础动作基类<br>
 */
@Data
public abstract class BaseFilter<REQ, RESP> implements Filter<REQ, RESP> {

    /**
     * 下一个动作
     */
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private BaseFilter next;

    /**
     * 上一个动作
     */
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private BaseFilter preview;

    /**
     * 请求对象
     */
    private Class<REQ> requestClass;

    /**
     * 相应对象
     */
    private Class<RESP> responseClass;

    public Class<REQ> getRequestClass() {
        if (Objects.nonNull(requestClass)) {
            return requestClass;
        }
        // The subclass must directly extend BaseFilter with concrete type arguments; otherwise
        // these casts throw ClassCastException.
        requestClass = (Class<REQ>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return requestClass;
    }

    public Class<RESP> getResponseClass() {
        if (Objects.nonNull(responseClass)) {
            return responseClass;
        }
        Type[] actualTypeArguments = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments();
        if (Objects.nonNull(actualTypeArguments) && actualTypeArguments.length > 1) {
            // The second type argument is preferred; with only one argument present, index 0 is
            // used.
            responseClass = (Class<RESP>) actualTypeArguments[1];
        } else if (Objects.nonNull(actualTypeArguments) && actualTypeArguments.length > 0) {
            responseClass = (Class<RESP>) actualTypeArguments[0];
        }
        return responseClass;
    }
}
