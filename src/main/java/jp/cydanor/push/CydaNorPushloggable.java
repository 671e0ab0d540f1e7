package jp.cydanor.push;

/**
 * A push activity whose steps CydaNorPushLogger logs under its class name.
 */
public interface CydaNorPushloggable {
}
