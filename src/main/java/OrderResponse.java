/**
 * 订购应答：返回码与开通地址
 */
final class OrderResponse {
    /**
     * Both fields stay null when the response lacks the matching tag.
     */
    String returnCode;
    String registerAddress;
}
